package ui.fabtransform;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class FabTransformationMotion extends f.b.b.b.o.e.a {
}
