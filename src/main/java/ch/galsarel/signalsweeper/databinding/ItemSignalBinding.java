/*
 * Gives typed access to the views of the item_signal layout: a root LinearLayout, a separate card
 * LinearLayout, one LinearProgressIndicator and ten TextViews. The inflate overloads create the
 * tree and hand it to bind, which resolves each child by id and builds the binding; bind can also
 * be called directly on a tree that is already inflated. All references are final and non-null
 * once construction succeeds, so callers can write to any of them without checks. The object keeps
 * no other state.
 */
package ch.galsarel.signalsweeper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.galsarel.signalsweeper.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ItemSignalBinding implements ViewBinding {
    /**
     * Root of the inflated row; private, and exposed only through getRoot with its LinearLayout
     * type.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Fields are declared in a different order from the constructor and bind, which both go
     * alphabetically; the order here carries no meaning.
     */
    @NonNull
    public final TextView textSuspect;
    @NonNull
    public final TextView textName;
    @NonNull
    public final TextView textNew;
    @NonNull
    public final TextView textRssi;
    @NonNull
    public final TextView textOpen;
    /**
     * Typed as the Material LinearProgressIndicator, so the layout's view for this id must be that
     * class or a subclass; another progress view type would make bind throw ClassCastException.
     */
    @NonNull
    public final LinearProgressIndicator barRssi;
    @NonNull
    public final TextView textSection;
    /**
     * A field separate from rootView: it is found by id under the root, while the root comes in as
     * bind's argument.
     */
    @NonNull
    public final LinearLayout card;
    @NonNull
    public final TextView textTrend;
    @NonNull
    public final TextView textDetails;
    @NonNull
    public final TextView textType;
    @NonNull
    public final TextView textReasons;

    /**
     * All twelve child parameters after the root are in alphabetical order and all but two are
     * TextViews. A swap between two TextViews compiles and silently shows text in the wrong place,
     * so keep this order matched with the call in bind.
     */
    private ItemSignalBinding(@NonNull LinearLayout rootView,
            @NonNull LinearProgressIndicator barRssi,
            @NonNull LinearLayout card,
            @NonNull TextView textDetails,
            @NonNull TextView textName,
            @NonNull TextView textNew,
            @NonNull TextView textOpen,
            @NonNull TextView textReasons,
            @NonNull TextView textRssi,
            @NonNull TextView textSection,
            @NonNull TextView textSuspect,
            @NonNull TextView textTrend,
            @NonNull TextView textType) {
        this.rootView = rootView;
        this.barRssi = barRssi;
        this.card = card;
        this.textDetails = textDetails;
        this.textName = textName;
        this.textNew = textNew;
        this.textOpen = textOpen;
        this.textReasons = textReasons;
        this.textRssi = textRssi;
        this.textSection = textSection;
        this.textSuspect = textSuspect;
        this.textTrend = textTrend;
        this.textType = textType;
    }

    /**
     * Returns the same LinearLayout that bind received and cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment; the caller must add getRoot to a hierarchy
     * itself.
     */
    @NonNull
    public static ItemSignalBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSignalBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false so the returned view is the row's own top view; parent
        // only supplies layout params. Attaching is done separately below, which needs a non-null
        // parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.item_signal, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSignalBinding bind(@NonNull View rootView) {
        // Lookups run in alphabetical order. Each one that returns null throws a
        // NullPointerException naming the resource through the reused id local, so later views are
        // not checked once one is missing.
        int id = R.id.barRssi;
        LinearProgressIndicator barRssi = ViewBindings.findChildViewById(rootView, id);
        if (barRssi == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.card;
        LinearLayout card = ViewBindings.findChildViewById(rootView, id);
        if (card == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textDetails;
        TextView textDetails = ViewBindings.findChildViewById(rootView, id);
        if (textDetails == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textName;
        TextView textName = ViewBindings.findChildViewById(rootView, id);
        if (textName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textNew;
        TextView textNew = ViewBindings.findChildViewById(rootView, id);
        if (textNew == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textOpen;
        TextView textOpen = ViewBindings.findChildViewById(rootView, id);
        if (textOpen == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textReasons;
        TextView textReasons = ViewBindings.findChildViewById(rootView, id);
        if (textReasons == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textRssi;
        TextView textRssi = ViewBindings.findChildViewById(rootView, id);
        if (textRssi == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textSection;
        TextView textSection = ViewBindings.findChildViewById(rootView, id);
        if (textSection == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textSuspect;
        TextView textSuspect = ViewBindings.findChildViewById(rootView, id);
        if (textSuspect == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textTrend;
        TextView textTrend = ViewBindings.findChildViewById(rootView, id);
        if (textTrend == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textType;
        TextView textType = ViewBindings.findChildViewById(rootView, id);
        if (textType == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root is cast only here, after all twelve lookups succeeded; a root that is not a
        // LinearLayout fails with ClassCastException at this step.
        return new ItemSignalBinding((LinearLayout) rootView,
                barRssi,
                card,
                textDetails,
                textName,
                textNew,
                textOpen,
                textReasons,
                textRssi,
                textSection,
                textSuspect,
                textTrend,
                textType);
    }
}
