/*
 * Gives typed access to the main screen's views: the inflate overloads build the activity_main
 * tree, and bind looks up the toggle button, the new-devices card, the list, the toolbar and four
 * TextViews by id, failing fast if any is absent. Call inflate once, or bind on a tree that is
 * already inflated. After that, the views are reached through the public final fields and getRoot.
 * The object holds nothing but these view references.
 */
package ch.galsarel.signalsweeper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ch.galsarel.signalsweeper.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top of the inflated tree; kept private and exposed only through getRoot, which returns it as
     * a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton buttonToggle;
    @NonNull
    public final TextView textDevices;
    @NonNull
    public final TextView textClosest;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView textEmpty;
    @NonNull
    public final TextView textNewCount;
    /**
     * Typed as LinearLayout, so the view with this id in the layout must be a LinearLayout or a
     * subclass; otherwise the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final LinearLayout cardNew;
    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Parameters run in alphabetical order, not in field order. Most of them are TextViews, so
     * swapping two still compiles but binds the wrong view; keep this list and the call at the end
     * of bind in step.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton buttonToggle,
            @NonNull LinearLayout cardNew,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView textClosest,
            @NonNull TextView textDevices,
            @NonNull TextView textEmpty,
            @NonNull TextView textNewCount,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.buttonToggle = buttonToggle;
        this.cardNew = cardNew;
        this.recyclerView = recyclerView;
        this.textClosest = textClosest;
        this.textDevices = textDevices;
        this.textEmpty = textEmpty;
        this.textNewCount = textNewCount;
        this.toolbar = toolbar;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, the type bind casts the root to.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root gets no parent-derived layout params and stays detached for
     * the caller to place.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent,
            boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view by hand, so root is the
        // layout's own top view and not parent, while parent still supplies layout params. When
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // The id local is reassigned before each lookup so the exception message names the view
        // that was not found; the first missing view throws at once, so only one is reported per
        // call.
        int id = R.id.buttonToggle;
        MaterialButton buttonToggle = ViewBindings.findChildViewById(rootView, id);
        if (buttonToggle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.cardNew;
        LinearLayout cardNew = ViewBindings.findChildViewById(rootView, id);
        if (cardNew == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textClosest;
        TextView textClosest = ViewBindings.findChildViewById(rootView, id);
        if (textClosest == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textDevices;
        TextView textDevices = ViewBindings.findChildViewById(rootView, id);
        if (textDevices == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textEmpty;
        TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
        if (textEmpty == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.textNewCount;
        TextView textNewCount = ViewBindings.findChildViewById(rootView, id);
        if (textNewCount == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar;
        MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Casts the root without a check; a root that is not a LinearLayout throws
        // ClassCastException here, after every child lookup has passed.
        return new ActivityMainBinding((LinearLayout) rootView,
                buttonToggle,
                cardNew,
                recyclerView,
                textClosest,
                textDevices,
                textEmpty,
                textNewCount,
                toolbar);
    }
}
