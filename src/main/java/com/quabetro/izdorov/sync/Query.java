/*
 * Thread-safe queue backed by a linked list, with every operation locking one monitor. push with
 * Priority HIGH and the one-argument push insert at the front, other priorities append at the
 * back, and pop and getAll take from the front. HIGH items therefore leave first, the newest of
 * them first.
 */
package com.quabetro.izdorov.sync;

import com.quabetro.izdorov.model.enums.Priority;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Query<T> {

    /**
     * Lock owned by this instance alone; new Integer creates a distinct object rather than a
     * shared cached boxed value.
     */
    private Integer syncVariable = new Integer(1);
    private List<T> query = new LinkedList<>();

    public int push(T o, Priority p) {
        synchronized (syncVariable) {
            switch (p) {
                case HIGH:
                    query.add(0, o); break;
                default:
                    query.add(o);
            }
            return query.size();
        }
    }

    public void push(T o) {
        synchronized (syncVariable) {
            query.add(0, o);
        }
    }

    public T pop() {
        synchronized (syncVariable) {
            // Returns null when empty instead of throwing, so a null result cannot tell an empty
            // queue from a stored null.
            return query.size() > 0 ? query.remove(0) : null;
        }
    }

    public void clearAll() {
        synchronized (syncVariable) {
            query.clear();
        }
    }

    public List<T> getAll() {
        synchronized (syncVariable) {
            // Copying and clearing under one lock means a concurrent push lands either in the
            // returned list or in the queue, never neither.
            List<T> list = new ArrayList<>(query);
            query.clear();
            return list;
        }
    }

    public int getSize() {
        synchronized (syncVariable) {
            return query.size();
        }
    }
}
