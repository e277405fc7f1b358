/*
 * Bounded undo history in a circular array. It keeps at most size-1 entries, and pop returns the
 * newest one, or null when empty.
 */
package board;

public class UndoStack{
  int size;
  int current=0, base=0;
  Object[] buffer;
  UndoStack(int _size){
    size = _size;
    buffer = new Object[size];
  }
  int increment(int x){
    x++;
    if(x == size)
      x = 0;
      return x;
  }
  int decrement(int x){
    x--;
    if(x == -1)
      x = size - 1;
    return x;
  }
  public void push(Object x){
    buffer[current] = x;
    current = increment(current);
    // When current catches up with base, the oldest entry is dropped; for example, size 3 keeps
    // two pushes.
    if(current == base)
      base = increment(base);
  }
  public Object pop(){
    if(current == base)
      return null;
    else {
      current = decrement(current);
      return buffer[current];
    }
  }
}
