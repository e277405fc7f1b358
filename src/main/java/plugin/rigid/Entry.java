/*
 * Pairs a row number with a double value.
 */
package plugin.rigid;

class Entry
  {
  int row;
  double value;
  Entry(int row, double value)
    {
    this.row = row;
    this.value = value;
    }
  }
