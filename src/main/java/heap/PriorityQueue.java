package heap;

/*
 * A binary heap of objects kept in arrays of the capacity given at construction (it does not
 * grow). dequeue hands back the object of the highest priority, or null once the queue is empty.
 */
public class PriorityQueue {
  Object[] objects;
  double[] priorities;
  int size = 0;
  public PriorityQueue(int capacity){
    objects = new Object[capacity];
    priorities = new double[capacity];
  }
  public void enqueue(Object object, double priority){
    int i = size++;
    while(i > 0 && priorities[(i-1)/2] < priority){
      objects[i] = objects[(i-1)/2];
      priorities[i] = priorities[(i-1)/2];
      i = (i-1)/2;
    }
    objects[i] = object;
    priorities[i] = priority;
  }
  public Object dequeue(){
    if(size == 0) return null;
    Object top = objects[0];
    size--;
    Object last = objects[size];
    double priority = priorities[size];
    objects[size] = null;
    if(size == 0) return top;
    int i = 0;
    while(2*i+1 < size){
      int child = 2*i+1;
      if(child+1 < size && priorities[child+1] > priorities[child]) child++;
      if(priorities[child] <= priority) break;
      objects[i] = objects[child];
      priorities[i] = priorities[child];
      i = child;
    }
    objects[i] = last;
    priorities[i] = priority;
    return top;
  }
}
