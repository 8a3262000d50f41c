// Stand-in for MaterialIntroView's FocusGravity (no registry here serves the library): where on
// the target the focus sits. The plain overlay of this stand-in draws no focus shape.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
