package board;

/**
 * Distance to and index of a closest vertex.
 */

class ClosestVertex {
	double d;
	int index1;
	ClosestVertex(double _d, int _i) {
		d = _d;
		index1 = _i;
	}
}
