package ui.fabtransform;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class FabTransformationHolder extends f.b.b.b.o.b {
}
