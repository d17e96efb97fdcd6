/*
 * Exposes a set of strings held in native memory as a java.util.Set, and every query or update is
 * an alrirexJNI call on the stored pointer. Each wrapper records whether it owns its native
 * object. delete frees that object once when owned and then zeroes the pointer, and finalize calls
 * delete. Iteration creates a pair of owned native iterators, begin and end, and walks from one to
 * the other, reading the current string before stepping forward. Bulk operations loop over the
 * single-element native calls.
 */
package com.alrirex.android.sdk._internal.nativesdk;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.NoSuchElementException;

public class StringSet extends AbstractSet<String> {
  /**
   * Address of the native set. It is 0 after delete or release, and getCPtr also returns 0 for a
   * null wrapper.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native set. delete clears it before freeing, so a second
   * call cannot free the object again.
   */
  public transient boolean swigCMemOwn;

  public StringSet(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public StringSet() {
    this(alrirexJNI.new_StringSet__SWIG_0(), true);
  }

  @Override
  public boolean add(String e) {
    return addImpl(e);
  }

  /**
   * The no-argument constructor creates the native set first, and then each element of the
   * collection is added one at a time.
   */
  public StringSet(Collection<? extends String> c) {
    this();
    addAll(c);
  }

  /**
   * Synchronized so that concurrent calls, including the one from finalize, free the native object
   * at most once. A pointer this wrapper does not own is only zeroed, not freed.
   */
  synchronized public void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        alrirexJNI.delete_StringSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public StringSet(StringSet other) {
    this(alrirexJNI.new_StringSet__SWIG_1(StringSet.getCPtr(other), other), true);
  }

  private int sizeImpl() {
    return alrirexJNI.StringSet_sizeImpl(swigCPtr, this);
  }

  private Iterator begin() {
    return new Iterator(alrirexJNI.StringSet_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(alrirexJNI.StringSet_end(swigCPtr, this), true);
  }

  public boolean isEmpty() {
    return alrirexJNI.StringSet_isEmpty(swigCPtr, this);
  }

  @Override
  public void clear() {
    alrirexJNI.StringSet_clear(swigCPtr, this);
  }

  private boolean containsImpl(String item) {
    return alrirexJNI.StringSet_containsImpl(swigCPtr, this, item);
  }

  public boolean addImpl(String item) {
    return alrirexJNI.StringSet_addImpl(swigCPtr, this, item);
  }

  private boolean removeImpl(String value) {
    return alrirexJNI.StringSet_removeImpl(swigCPtr, this, value);
  }

  private boolean hasNextImpl(Iterator iterator) {
    return alrirexJNI.StringSet_hasNextImpl(swigCPtr, this, Iterator.getCPtr(iterator), iterator);
  }

  /**
   * Hands native ownership to the caller. The flag is cleared before delete, so delete only zeroes
   * the pointer and the returned address stays live. An unowned wrapper throws, and a null wrapper
   * gives 0.
   */
  public static long swigRelease(StringSet obj) {
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      long ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
      return ptr;
    } else {
      return 0;
    }
  }

  @Override
  public boolean addAll(Collection<? extends String> c) {
    boolean modified = false;
    // Every element is still offered to the set after the first add that reports a change. The
    // result is true if any add did.
    for (String e : c)
      modified |= add(e);
    return modified;
  }

  @Override
  public boolean contains(Object o) {
    // A non-String argument, including null, returns false without a native call.
    if (!(o instanceof String))
      return false;
    return containsImpl((String) o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    // Stops at the first element that is not found. An empty collection yields true.
    for (Object o : c) {
      if (!contains(o))
        return false;
    }
    return true;
  }

  @Override
  public java.util.Iterator<String> iterator() {
    class NativeIterator implements java.util.Iterator<String> {
      Iterator current;
      Iterator end;

      @Override
      public boolean hasNext() {
        return current.isNot(end);
      }

      @Override
      public String next() {
        // current and end are compared natively, so stepping past end throws instead of
        // dereferencing.
        if (!hasNext())
          throw new NoSuchElementException();
        final String result = current.derefUnchecked();
        current.incrementUnchecked();
        return result;
      }

      @Override
      public void remove() {
        // Removing through the iterator is not supported. Only the set's own remove deletes
        // elements.
        throw new UnsupportedOperationException();
      }
    }
    NativeIterator iter = new NativeIterator();
    iter.current = begin();
    iter.end = end();
    return iter;
  }

  @Override
  public boolean remove(Object o) {
    if (!(o instanceof String))
      return false;
    return removeImpl((String) o);
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    boolean modified = false;
    for (Object e : c)
      modified |= remove(e);
    return modified;
  }

  @Override
  public int size() {
    return sizeImpl();
  }

  public static class Iterator {
    private transient long swigCPtr;
    public transient boolean swigCMemOwn;

    public Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    public static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    private String derefUnchecked() {
      return alrirexJNI.StringSet_Iterator_derefUnchecked(swigCPtr, this);
    }

    private void incrementUnchecked() {
      alrirexJNI.StringSet_Iterator_incrementUnchecked(swigCPtr, this);
    }

    private boolean isNot(Iterator obj) {
      return alrirexJNI.StringSet_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(obj), obj);
    }

    public static long swigRelease(Iterator obj) {
      if (obj != null) {
        if (!obj.swigCMemOwn)
          throw new RuntimeException("Cannot release ownership as memory is not owned");
        long ptr = obj.swigCPtr;
        obj.swigCMemOwn = false;
        obj.delete();
        return ptr;
      } else {
        return 0;
      }
    }

    synchronized public void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          alrirexJNI.delete_StringSet_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    public void finalize() {
      delete();
    }

  }

}
