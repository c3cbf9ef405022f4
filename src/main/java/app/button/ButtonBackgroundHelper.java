/*
 * Builds and maintains the layered background of a MaterialButton from its public style fields:
 * shape, insets, stroke, fill and ripple colors, tint mode and elevation. updateBackground creates
 * a fresh drawable tree and stores its LayerDrawable in layerDrawable. updateShape, updateStroke
 * and setRippleColor then change that tree in place, and getBackgroundLayer and getShapeDrawable
 * find layers in it by index. The tree depends on the API level: from Lollipop a RippleDrawable
 * wraps an inset stack of stroke and fill layers plus a mask, while older versions put a
 * CompatRippleDrawable on top of the stack inside an InsetDrawable. skipUpdate lets callers set
 * several fields and then call updateBackground once.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;

import colors.DatabaseQueries;

import com.google.android.material.button.MaterialButton;

import weltaro.ye.com.sanaunif2.R;

import ripple.CompatRippleDrawable;
import ripple.RippleColors;

import shape.ShapeHolder;
import shape.ShapeModel;
import shape.ShapedDrawable;

import tint.TintHelper;

import views.ViewHelper;

/** Holds the style properties of a {@link MaterialButton} and builds its background. */
public final class ButtonBackgroundHelper {
  public static final boolean IS_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  /**
   * True on API 21 and 22 only; on these versions updateShape rebuilds the whole background
   * instead of changing the existing layers.
   */
  public static final boolean IS_BUGGY_LOLLIPOP =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
          && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;

  public final MaterialButton button;

  public ShapeModel shapeModel;

  public int insetTop;
  public int insetLeft;
  public int insetRight;
  public int insetBottom;
  public int dimension;

  public int strokeWidth;
  public ColorStateList strokeColor;
  public int elevation;
  public PorterDuff.Mode tintMode;
  public ColorStateList fillColor;
  public ColorStateList rippleColor;
  public LayerDrawable layerDrawable;
  public boolean useSurfaceColor = false;

  public boolean skipUpdate = false;
  public boolean pendingUpdate = false;
  public boolean pendingRefresh;

  public Drawable rippleMask;

  public ButtonBackgroundHelper(MaterialButton button, ShapeModel shapeModel) {
    this.button = button;
    this.shapeModel = shapeModel;
  }

  public final void updateShape(ShapeModel shapeModel) {
    this.shapeModel = shapeModel;

    // The saved padding is restored after the rebuild because replacing a view's background can
    // reset its padding. When skipUpdate is set, the else branch runs even on these versions.
    if (IS_BUGGY_LOLLIPOP && !skipUpdate) {
      // Store padding here to reapply it after updateBackground
      int originalPaddingStart = ViewHelper.Paddings.start(button);
      int originalPaddingTop = button.getPaddingTop();
      int originalPaddingEnd = ViewHelper.Paddings.end(button);
      int originalPaddingBottom = button.getPaddingBottom();
      updateBackground();
      // Reapply the original padding
      ViewHelper.Paddings.setRelative(
          button, originalPaddingStart, originalPaddingTop, originalPaddingEnd, originalPaddingBottom);
    } else {
      // Each layer is null-checked, so a call before the first updateBackground only stores the
      // model for the next build.
      if (getBackgroundLayer(false) != null) {
        getBackgroundLayer(false).setShapeAppearanceModel(shapeModel);
      }

      if (getBackgroundLayer(true) != null) {
        getBackgroundLayer(true).setShapeAppearanceModel(shapeModel);
      }

      if (getShapeDrawable() != null) {
        getShapeDrawable().setShapeAppearanceModel(shapeModel);
      }
    }
  }

  /**
   * Shifts top and bottom padding by the change in inset, so the gap between the inset background
   * edge and the content stays the same. Example: with a top padding of 12 and insetTop going from
   * 6 to 10, the new top padding is 12 + 10 - 6 = 16. The inset fields change even when skipUpdate
   * is set and reach the drawable at the next updateBackground.
   */
  public final void adjustInsets(int insetTop, int insetBottom) {
    // Store padding here to reapply it after updateBackground
    int originalPaddingStart = ViewHelper.Paddings.start(button);
    int originalPaddingTop = button.getPaddingTop();
    int originalPaddingEnd = ViewHelper.Paddings.end(button);
    int originalPaddingBottom = button.getPaddingBottom();

    // The old insets are read before the fields are overwritten, since the padding delta needs
    // both values.
    int previousInsetTop = this.insetTop;
    int previousInsetBottom = this.insetBottom;

    this.insetBottom = insetBottom;
    this.insetTop = insetTop;

    if (!skipUpdate) {
      updateBackground();
    }
    // Apply the resized padding
    ViewHelper.Paddings.setRelative(
        button,
        originalPaddingStart,
        originalPaddingTop + insetTop - previousInsetTop,
        originalPaddingEnd,
        originalPaddingBottom + insetBottom - previousInsetBottom);
  }

  /**
   * Replaces the button background with a new drawable tree built from the current fields. Every
   * call creates new drawables, so only what the fields hold carries over from the previous tree.
   */
  @SuppressWarnings("NewApi")
  public final void updateBackground() {
    ShapedDrawable backgroundDrawable =
        new ShapedDrawable(shapeModel);
    backgroundDrawable.applyContext(button.getContext());
    TintHelper.setTintList(backgroundDrawable, fillColor);
    // A null tintMode leaves the drawable's default blend mode in place.
    if (tintMode != null) {
      TintHelper.setTintMode(backgroundDrawable, tintMode);
    }
    backgroundDrawable.setStrokeColors(strokeWidth, strokeColor);

    // Transparent layer under the background that draws the stroke, optionally in the surface color.
    ShapedDrawable rippleDrawable = new ShapedDrawable(shapeModel);
    rippleDrawable.setTint(Color.TRANSPARENT);
    rippleDrawable.setStrokeColor(
        strokeWidth, useSurfaceColor ? DatabaseQueries.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT);

    Drawable rippleDrawable2;
    // From Lollipop, the stack of stroke layer and fill, inset by the four insets, is the ripple's
    // content, and a white copy of the shape is its mask so ripples stay inside the shape. The
    // RippleDrawable, itself a LayerDrawable, is stored with two layers: inset content at 0 and
    // mask at 1.
    if (IS_LOLLIPOP) {
      rippleMask = new ShapedDrawable(shapeModel);
      TintHelper.setTint(rippleMask, Color.WHITE);
      Drawable[] layers = {rippleDrawable, backgroundDrawable};
      rippleDrawable2 = new RippleDrawable(
          RippleColors.toRippleColors(rippleColor),
          new InsetDrawable(new LayerDrawable(layers), insetLeft, insetTop, insetRight, insetBottom),
          rippleMask);
      layerDrawable = (LayerDrawable) rippleDrawable2;
    } else {
      // Before Lollipop the ripple is a third layer drawn above stroke and fill and tinted with
      // the ripple colors. The inset wraps the whole stack, so layerDrawable holds the three
      // layers directly.
      rippleMask = new CompatRippleDrawable(shapeModel);
      TintHelper.setTintList(rippleMask, RippleColors.toRippleColors(rippleColor));
      Drawable[] layers = {rippleDrawable, backgroundDrawable, rippleMask};
      layerDrawable = new LayerDrawable(layers);
      rippleDrawable2 = new InsetDrawable((Drawable) layerDrawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    button.setInternalBackground(rippleDrawable2);
    // This must come after layerDrawable is assigned, because getBackgroundLayer reads it; the
    // elevation goes to the fill layer.
    ShapedDrawable rippleBackgroundDrawable = getBackgroundLayer(false);
    if (rippleBackgroundDrawable != null) {
      rippleBackgroundDrawable.setElevationLevel(elevation);
    }
  }

  /**
   * Updates both strokes in place without a rebuild. The stroke layer is changed only when the
   * fill layer exists, that is after updateBackground has run.
   */
  public final void updateStroke() {
    ShapedDrawable backgroundDrawable = getBackgroundLayer(false);
    ShapedDrawable rippleDrawable = getBackgroundLayer(true);
    if (backgroundDrawable != null) {
      backgroundDrawable.setStrokeColors(strokeWidth, strokeColor);
      if (rippleDrawable != null) {
        rippleDrawable.setStrokeColor(
            strokeWidth, useSurfaceColor ? DatabaseQueries.resolveColor(button, R.attr.colorSurface) : Color.TRANSPARENT);
      }
    }
  }

  /**
   * Passing the same instance does nothing. Otherwise the color is stored for the next rebuild,
   * and the current background is updated in place only when getBackground returns the ripple type
   * expected for this API level.
   */
  public final void setRippleColor(ColorStateList rippleColor) {
    if (this.rippleColor != rippleColor) {
      this.rippleColor = rippleColor;
      if (IS_LOLLIPOP && (button.getBackground() instanceof RippleDrawable)) {
        ((RippleDrawable) button.getBackground()).setColor(RippleColors.toRippleColors(rippleColor));
      } else if (!IS_LOLLIPOP && (button.getBackground() instanceof CompatRippleDrawable)) {
        ((CompatRippleDrawable) button.getBackground()).setTintList(RippleColors.toRippleColors(rippleColor));
      }
    }
  }

  /** Retrieves the ripple mask layer for this button. */
  public final ShapeHolder getShapeDrawable() {
    // Picks a layer by count: a two-layer Lollipop RippleDrawable gives its mask at index 1, and
    // the three-layer older stack gives the CompatRippleDrawable at 2. Returns null when no
    // background has been built.
    return layerDrawable != null && layerDrawable.getNumberOfLayers() > 1
        ? (ShapeHolder)
        (layerDrawable.getNumberOfLayers() > 2
            ? (Drawable) layerDrawable.getDrawable(2)
            : (Drawable) layerDrawable.getDrawable(1))
        : null;
  }

  /**
   * Retrieves the background layer for this button.
   *
   * @param getForeground True if we want to retrieve the stroke layer drawn under the background.
   */
  public final ShapedDrawable getBackgroundLayer(
      boolean getForeground) {
    // From Lollipop the stack is the drawable inside the InsetDrawable at ripple layer 0; on older
    // versions it is layerDrawable itself. In both stacks index 0 is the transparent stroke layer
    // and 1 is the fill.
    return layerDrawable != null && layerDrawable.getNumberOfLayers() > 0
        ? (ShapedDrawable)
        (IS_LOLLIPOP
            ? (LayerDrawable)
            ((InsetDrawable) layerDrawable.getDrawable(0)).getDrawable()
            : layerDrawable)
            .getDrawable(!getForeground ? 1 : 0)
        : null;
  }
}
