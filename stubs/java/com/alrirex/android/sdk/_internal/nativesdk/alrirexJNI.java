// Stand-in for the native string set's JNI class and its .so (a closed native library that can't
// be had): the handles StringSet wraps point into a table of sorted Java sets and set iterators.
package com.alrirex.android.sdk._internal.nativesdk;

import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class alrirexJNI {
  private static final AtomicLong nextHandle = new AtomicLong(1);
  private static final Map<Long, TreeSet<String>> sets = new ConcurrentHashMap<>();
  private static final Map<Long, Position> iterators = new ConcurrentHashMap<>();

  // An iterator's place in its set: the element it points at, or null past the last one.
  private static final class Position {
    final TreeSet<String> set;
    String current;

    Position(TreeSet<String> set, String current) {
      this.set = set;
      this.current = current;
    }
  }

  private static long store(TreeSet<String> set) {
    long handle = nextHandle.getAndIncrement();
    sets.put(handle, set);
    return handle;
  }

  private static long store(Position position) {
    long handle = nextHandle.getAndIncrement();
    iterators.put(handle, position);
    return handle;
  }

  private static TreeSet<String> set(long handle) {
    TreeSet<String> set = sets.get(handle);
    if (set == null) throw new IllegalStateException("No native string set at handle " + handle);
    return set;
  }

  private static Position iterator(long handle) {
    Position position = iterators.get(handle);
    if (position == null) throw new IllegalStateException("No native iterator at handle " + handle);
    return position;
  }

  public static long new_StringSet__SWIG_0() {
    return store(new TreeSet<>());
  }

  public static long new_StringSet__SWIG_1(long other, StringSet otherRef) {
    return store(new TreeSet<>(set(other)));
  }

  public static void delete_StringSet(long handle) {
    sets.remove(handle);
  }

  public static int StringSet_sizeImpl(long handle, StringSet self) {
    return set(handle).size();
  }

  public static long StringSet_begin(long handle, StringSet self) {
    TreeSet<String> set = set(handle);
    return store(new Position(set, set.isEmpty() ? null : set.first()));
  }

  public static long StringSet_end(long handle, StringSet self) {
    return store(new Position(set(handle), null));
  }

  public static boolean StringSet_isEmpty(long handle, StringSet self) {
    return set(handle).isEmpty();
  }

  public static void StringSet_clear(long handle, StringSet self) {
    set(handle).clear();
  }

  public static boolean StringSet_containsImpl(long handle, StringSet self, String item) {
    return set(handle).contains(item);
  }

  public static boolean StringSet_addImpl(long handle, StringSet self, String item) {
    return set(handle).add(item);
  }

  public static boolean StringSet_removeImpl(long handle, StringSet self, String item) {
    return set(handle).remove(item);
  }

  public static boolean StringSet_hasNextImpl(long handle, StringSet self, long iterator,
      StringSet.Iterator iteratorRef) {
    return iterator(iterator).current != null;
  }

  public static String StringSet_Iterator_derefUnchecked(long handle, StringSet.Iterator self) {
    return iterator(handle).current;
  }

  public static void StringSet_Iterator_incrementUnchecked(long handle, StringSet.Iterator self) {
    Position position = iterator(handle);
    position.current = position.set.higher(position.current);
  }

  public static boolean StringSet_Iterator_isNot(long handle, StringSet.Iterator self, long other,
      StringSet.Iterator otherRef) {
    Position a = iterator(handle);
    Position b = iterator(other);
    return a.set != b.set || !java.util.Objects.equals(a.current, b.current);
  }

  public static void delete_StringSet_Iterator(long handle) {
    iterators.remove(handle);
  }
}
