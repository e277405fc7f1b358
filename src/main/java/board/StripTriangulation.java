/*
 * Declares an empty class with only a package-private no-argument constructor.
 */
package board;

public class StripTriangulation{

	StripTriangulation(){} 

}
