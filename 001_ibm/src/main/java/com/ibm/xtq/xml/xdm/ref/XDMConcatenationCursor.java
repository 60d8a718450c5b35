/*
 * Chains an array of sub-cursors into one cursor by pointing the proxied m_currentCursor at each
 * in turn and skipping empty ones. In deep mode nextNode walks every node of a sub-cursor before
 * moving on; otherwise each step moves to the next non-empty sub-cursor. _which indexes the active
 * sub-cursor and _position counts successful steps; resetIteration, newContext and setCurrentPos
 * rewind both together. Order and uniqueness are always reported false.
 */
package com.ibm.xtq.xml.xdm.ref;

import com.ibm.xtq.xml.xdm.XDMCursor;

public class XDMConcatenationCursor extends XDMCursorProxyCursor
{
    XDMCursor[]  _cache;
    int          _which = 0;
    int          _position = 0;
    boolean      _deep;
    
    public XDMConcatenationCursor(XDMCursor[] cursors, boolean deep)
    {
    	super((cursors == null || cursors.length == 0 ? EMPTY : cursors[0]));
        _cache = cursors;
        _deep = deep;
    	skipEmpty();
    }
    
    /**
     * Moves _which forward until m_currentCursor has content; on running off the end it returns
     * false, leaving _which at _cache.length and m_currentCursor on the last sub-cursor.
     */
    boolean skipEmpty()
    {
        while (m_currentCursor.isEmpty()) {
            if (++_which >= _cache.length) {
                return false;
            }
            m_currentCursor = _cache[_which];
        }
        return true;
    }
    
    public int getLength()
    {
        int length = 0;
        
        // With _deep, every sub-cursor's length; without it, nextNode visits one node of each
        // non-empty sub-cursor.
        for (int i = 0;i < _cache.length; ++i) {
            length += _deep ? _cache[i].getLength() : (_cache[i].isEmpty() ? 0 : 1);
        }
        return length;
    }

    public boolean nextNode()
    {
        // Deep mode first tries to advance inside the current sub-cursor and moves to the next one
        // only once that is exhausted.
        if (_deep && m_currentCursor.nextNode()) {
            _position++;
            return true;
        }
        if (++_which < _cache.length) {
            m_currentCursor = _cache[_which];
            if (!skipEmpty()) {
                return false;
            }
            _position++;
            return true;
        }
        return false;
    }

    public boolean isDocOrdered()
    {
        return false;
    }

    public boolean setDocOrdered()
    {
        return false;
    }

   public boolean isUniqueNodes()
    {
        return false;
    }

    public boolean setDocOrderedUnique()
    {
        return false;
    }
 
    public int getCurrentPos()
    {
        // _position is a zero-based step count, so a fresh cursor reports 1 and one successful
        // nextNode makes it 2.
        return _position + 1;
    }

    public Object clone() {
        XDMConcatenationCursor cursor = (XDMConcatenationCursor) super.clone();
        cursor._cache = (XDMCursor[]) _cache.clone();
        for (int i=0; i < _cache.length; ++i) {
            cursor._cache[i] = (XDMCursor)cursor._cache[i].cloneXDMCursor();
            // When _which has run past the end, the clone's current cursor is the last sub-cursor,
            // matching where skipEmpty left the original.
            if (i == Math.min(_which, _cache.length - 1)) {
                cursor.m_currentCursor = cursor._cache[i];
            }
        }
        return cursor;
    }

    public XDMCursor newContext(XDMCursor env, Object focus, boolean singleOrNull) {
        XDMConcatenationCursor cursor = (XDMConcatenationCursor) cloneXDMCursor();
        for (int i=0; i < _cache.length; ++i) {
            // Rebinds each cloned sub-cursor to env before the clone is rewound to its first
            // non-empty sub-cursor.
            cursor._cache[i] = (XDMCursor) cursor._cache[i].newContext(env);
        }
        cursor._which = 0;
        cursor._position = 0;
        if (cursor._cache.length > 0) {
            cursor.m_currentCursor = cursor._cache[0];
        }
        cursor.skipEmpty();
        return cursor;
    }

    public void resetIteration() {
        for (int i=0; i < _cache.length; ++i) {
            _cache[i].resetIteration();
        }
        _which = 0;
        _position = 0;
        if (_cache.length > 0) {
            m_currentCursor = _cache[0];
        }
        skipEmpty();
    }

    public void setShouldCacheNodes() {
        for (int i=0; i < _cache.length; ++i) {
            _cache[i].setShouldCacheNodes();
        }
    }

    public boolean setCurrentPos(int pos) {
        // Sub-cursors only move forward, so going back means a full rewind: setCurrentPos(3) with
        // _position 4 resets to 0, then steps twice to _position 2.
        if (pos <= _position) {
            resetIteration();
        }
        while (_position+1 < pos) {
            if (!nextNode()) {
                return false;
            }
        }
        return true;
    }

    public XDMCursor cloneWithReset() throws CloneNotSupportedException
    {
        XDMCursor cursor = cloneXDMCursor();
        cursor.resetIteration();
        return cursor;
    }

}
