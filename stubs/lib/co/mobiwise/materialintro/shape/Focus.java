// Stand-in for MaterialIntroView's Focus (no registry here serves the library): how large the
// focus around the target is. The plain overlay of this stand-in draws no focus shape.
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
