/*
 * Keeps a linear history of IUndo entries, with _current pointing at the active one. undo and redo
 * move the pointer one step and execute the entry they land on, so each entry must restore its own
 * state rather than reverse the one before it. Both need at least two entries.
 */
package com.garvirio.crema.module.ui.viewer;

import java.util.ArrayList;

public class CremaUndoManager {

    int _maxSize = 100;
    int _current = -1;
    ArrayList<IUndo> _undoHistory = new ArrayList<IUndo>();

    public CremaUndoManager(int maxSize) {
        _maxSize = maxSize;
    }

    public void clear() {
        _undoHistory.clear();
    }

    public boolean canUndo() {
        return _undoHistory.size() > 1  && _current > 0;
    }

    public boolean canRedo() {
        return _undoHistory.size() > 1 && _current < _undoHistory.size() - 1;
    }

    public IUndo getCurrent() {
        if (_undoHistory.size() > 0)
            return _undoHistory.get(_current);
        return null;
    }

    public void addUndo(IUndo undo) {
        // Adding after an undo discards every entry above _current, which drops the redo branch.
        for (int i = _undoHistory.size() - 1; i > _current; i--) {
            _undoHistory.remove(i);
        }

        _undoHistory.add(undo);
        if (_undoHistory.size() > _maxSize) {
            // Removes the oldest entries so only _maxSize remain. With _maxSize 3 and four
            // entries, the loop starts at index 0 and removes only that one.
            for (int i = _undoHistory.size() - (_maxSize + 1); i >= 0; i--) {
                _undoHistory.remove(i);
            }
        }
        _current = _undoHistory.size() - 1;
    }

    public boolean undo() {
        if (_undoHistory.size() > 1 && _current > 0) {
            _current -= 1;
            IUndo un = _undoHistory.get(_current);
            un.execute();
            return true;
        }

        return false;
    }

    public boolean redo() {
        if (_undoHistory.size() > 1 && _current < _undoHistory.size() - 1) {
            _current += 1;
            IUndo un = _undoHistory.get(_current);
            un.execute();
            return true;
        }

        return false;
    }

    public interface IUndo {
        void execute();
    }
}
