/*
 * Gives typed access to the views of the panel_track layout: a root LinearLayout, a close button,
 * the custom RssiGraphView, one LinearProgressIndicator, two SwitchCompat toggles and seven
 * TextViews. bind resolves twelve of these by id under the root. It fills the panelTrack field
 * with the root itself, so panelTrack and getRoot always refer to one object. The inflate
 * overloads create the tree and pass it to bind; bind can also be applied to a tree that is
 * already inflated. References are final and non-null after construction.
 */
package ch.galsarel.signalsweeper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.galsarel.signalsweeper.R;
import ch.galsarel.signalsweeper.RssiGraphView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class PanelTrackBinding implements ViewBinding {
    /**
     * Top of the inflated panel. It is the same instance later stored in panelTrack.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton buttonTrackClose;
    @NonNull
    public final TextView textTrackPeak;
    @NonNull
    public final TextView textTrackName;
    @NonNull
    public final TextView textTrackType;
    @NonNull
    public final TextView textTrackHint;
    /**
     * Typed as the app's RssiGraphView, so the layout must declare that class, or a subclass, for
     * this id. bind assigns it through an unchecked generic lookup, so a mismatch shows up as
     * ClassCastException there.
     */
    @NonNull
    public final RssiGraphView graphTrack;
    /**
     * Not looked up by id: it holds the root, so visibility or layout changes made through it and
     * through getRoot act on the same view.
     */
    @NonNull
    public final LinearLayout panelTrack;
    @NonNull
    public final TextView textTrackDetails;
    /**
     * Both switches are typed as SwitchCompat; a different switch class in the layout would make
     * bind throw ClassCastException.
     */
    @NonNull
    public final SwitchCompat switchSound;
    @NonNull
    public final TextView textTrackRssi;
    @NonNull
    public final LinearProgressIndicator barTrack;
    @NonNull
    public final SwitchCompat switchVibrate;
    @NonNull
    public final TextView textTrackTrend;

    /**
     * Parameters follow alphabetical order. panelTrack receives the same object as rootView, and
     * the seven TextView parameters can be swapped without a compile error, so keep this order
     * matched with the call at the end of bind.
     */
    private PanelTrackBinding(@NonNull LinearLayout rootView,
            @NonNull LinearProgressIndicator barTrack,
            @NonNull MaterialButton buttonTrackClose,
            @NonNull RssiGraphView graphTrack,
            @NonNull LinearLayout panelTrack,
            @NonNull SwitchCompat switchSound,
            @NonNull SwitchCompat switchVibrate,
            @NonNull TextView textTrackDetails,
            @NonNull TextView textTrackHint,
            @NonNull TextView textTrackName,
            @NonNull TextView textTrackPeak,
            @NonNull TextView textTrackRssi,
            @NonNull TextView textTrackTrend,
            @NonNull TextView textTrackType) {
        this.rootView = rootView;
        this.barTrack = barTrack;
        this.buttonTrackClose = buttonTrackClose;
        this.graphTrack = graphTrack;
        this.panelTrack = panelTrack;
        this.switchSound = switchSound;
        this.switchVibrate = switchVibrate;
        this.textTrackDetails = textTrackDetails;
        this.textTrackHint = textTrackHint;
        this.textTrackName = textTrackName;
        this.textTrackPeak = textTrackPeak;
        this.textTrackRssi = textTrackRssi;
        this.textTrackTrend = textTrackTrend;
        this.textTrackType = textTrackType;
    }

    /**
     * Returns the root that bind cast to LinearLayout, the same reference as panelTrack.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, leaving the panel detached for the caller to place.
     */
    @NonNull
    public static PanelTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PanelTrackBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so root is the panel's own top view; parent only
        // supplies layout params. The manual addView below needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.panel_track, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PanelTrackBinding bind(@NonNull View rootView) {
        // Each lookup reuses the id local so a failure message names the view that was not found;
        // the first null throws and stops the rest.
        int id = R.id.barTrack;
        LinearProgressIndicator barTrack = ViewBindings.findChildViewById(rootView, id);
        if (barTrack == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.buttonTrackClose;
        MaterialButton buttonTrackClose = ViewBindings.findChildViewById(rootView, id);
        if (buttonTrackClose == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.graphTrack;
        RssiGraphView graphTrack = ViewBindings.findChildViewById(rootView, id);
        if (graphTrack == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The panel is the root view itself.
        LinearLayout panelTrack = (LinearLayout) rootView;

        // The root was already cast to LinearLayout for panelTrack above. If it is of another
        // type, ClassCastException is raised there, before this lookup and the remaining ones run.
        id = R.id.switchSound;
        SwitchCompat switchSound = ViewBindings.findChildViewById(rootView, id);
        if (switchSound == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.switchVibrate;
        SwitchCompat switchVibrate = ViewBindings.findChildViewById(rootView, id);
        if (switchVibrate == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackDetails;
        TextView textTrackDetails = ViewBindings.findChildViewById(rootView, id);
        if (textTrackDetails == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackHint;
        TextView textTrackHint = ViewBindings.findChildViewById(rootView, id);
        if (textTrackHint == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackName;
        TextView textTrackName = ViewBindings.findChildViewById(rootView, id);
        if (textTrackName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackPeak;
        TextView textTrackPeak = ViewBindings.findChildViewById(rootView, id);
        if (textTrackPeak == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackRssi;
        TextView textTrackRssi = ViewBindings.findChildViewById(rootView, id);
        if (textTrackRssi == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackTrend;
        TextView textTrackTrend = ViewBindings.findChildViewById(rootView, id);
        if (textTrackTrend == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrackType;
        TextView textTrackType = ViewBindings.findChildViewById(rootView, id);
        if (textTrackType == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // rootView and panelTrack are the same instance here; this cast repeats the earlier one,
        // so it cannot fail once that one has passed.
        return new PanelTrackBinding((LinearLayout) rootView,
                barTrack,
                buttonTrackClose,
                graphTrack,
                panelTrack,
                switchSound,
                switchVibrate,
                textTrackDetails,
                textTrackHint,
                textTrackName,
                textTrackPeak,
                textTrackRssi,
                textTrackTrend,
                textTrackType);
    }
}
