/*
 * A ConstraintHelper base that lets its own visibility and elevation carry over to the views it
 * references. init only records whether the layout set those attributes. When the helper attaches
 * to a ConstraintLayout parent, it copies its visibility to each referenced view and adds its
 * elevation to their translation Z, for whichever attribute was set. Changing either property
 * later also calls the inherited applyLayoutFeatures.
 */
package app.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.R;

public abstract class ReferenceHelper extends ConstraintHelper {
    public boolean applyVisibility;
    public boolean applyElevation;

    @Override
    public final void init(AttributeSet attributeSet) {
        super.init(attributeSet);
        if (attributeSet != null) {
            // Only the presence of the visibility and elevation entries matters; their values are not read.
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.ConstraintLayout_Layout);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                if (index == R.styleable.ConstraintLayout_Layout_android_visibility) {
                    this.applyVisibility = true;
                } else if (index == R.styleable.ConstraintLayout_Layout_android_elevation) {
                    this.applyElevation = true;
                }
            }
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing is applied unless the layout set one of the two attributes and the parent is a
        // ConstraintLayout.
        if (this.applyVisibility || this.applyElevation) {
            ViewParent parent = getParent();
            if (parent != null && (parent instanceof ConstraintLayout)) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float f = 0.0f;
                if (Build.VERSION.SDK_INT >= 21) {
                    f = getElevation();
                }
                // mIds holds the first mCount referenced ids; ids with no matching view in the
                // parent are skipped.
                for (int i = 0; i < this.mCount; i++) {
                    View view = constraintLayout.getViewById(this.mIds[i]);
                    if (view != null) {
                        if (this.applyVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Elevation is added to the current translation Z rather than set, so each
                        // attach raises it again: elevation 4 on a view at 2 gives 6. Zero or
                        // negative elevation, and API levels below 21, change nothing.
                        if (this.applyElevation && f > 0.0f && Build.VERSION.SDK_INT >= 21) {
                            view.setTranslationZ(view.getTranslationZ() + f);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setElevation(float f) {
        super.setElevation(f);
        applyLayoutFeatures();
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        applyLayoutFeatures();
    }

    // From a layout, or in code with a null attribute set.
    protected ReferenceHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
