/*
 * Builds an n-by-n sparse matrix one entry at a time, in per-column lists kept sorted by row, then
 * exports it as compressed-column arrays for UMFPACK.
 */
package plugin.rigid;

import java.util.Vector;

public class SparseMatrix {
	int n;
	Vector columns[];

	SparseMatrix(int n){
		this.n = n;
		columns = new Vector[n];
		for (int i=0; i<n; i++){
			columns[i] = new Vector();
		}
	}

	/**
	 * Zero values are dropped, and a repeated (row, column) is summed into the one existing entry.
	 */
	public void add(int row_index, int column_index, double value){
		if (value==0.0){ return; }
		Vector column = columns[column_index];
		for (int i=0; i < column.size(); i++){
			Entry entry = (Entry)column.elementAt(i);
			if (row_index < entry.row){  // new row
				column.insertElementAt(new Entry(row_index, value), i);
				return;
			} else if (row_index == entry.row){  // already exists
				entry.value += value;
				return;	
			}
		}
		column.addElement(new Entry(row_index, value));
	}

	/**
	 * Returns {Ap, Ai, Ax}, where Ap[j] is where column j starts and Ap[n] is the total. For
	 * example, with n 2, column 0 holding rows 1 and 3 and column 1 holding row 0 give Ap {0,2,3}
	 * and Ai {1,3,0}.
	 */
	Object[] get_umfpack_matrix(){
		int n_of_entries = 0;
		for (int i=0; i<n; i++){
			n_of_entries += columns[i].size();
		}

		int Ap[] = new int[n + 1];    // column index
		int Ai[] = new int[n_of_entries];   // row index of column-wise entries
		double Ax[] = new double[n_of_entries];  

		int index = 0;
		for (int i=0; i<n; i++){
			Ap[i] = index;
			Vector column = columns[i];
			for (int j=0; j<column.size(); j++){
				Entry entry = (Entry)column.elementAt(j);
				Ai[index] = entry.row;
				Ax[index]  = entry.value;
				index++;
			}
		}
		Ap[n] = index;
		Object result[] = {Ap, Ai, Ax};
		return result;
	}
}
