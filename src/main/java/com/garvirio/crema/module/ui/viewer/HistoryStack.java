package com.garvirio.crema.module.ui.viewer;

import java.util.ArrayList;

/**
 * Linear undo/redo list of actions with currentIndex pointing at the active entry; -1 means empty.
 */
public class HistoryStack {
	int maxSize = 100;
	int currentIndex = -1;

	public interface Action2 {
		public void execute();
	}

	ArrayList<Action2> history = new ArrayList<Action2>();

	public HistoryStack(int _maxSize) {
		maxSize = _maxSize;
	}

	/**
	 * Pushing after going back discards every entry ahead of currentIndex, like browser history.
	 */
	public void push(Action2 action) {
		for (int i = history.size() - 1; i > currentIndex; i--) {
			history.remove(i);
		}
		history.add(action);
		// Trims the oldest entries; with maxSize 3 and 5 entries, indices 1 and 0 are removed,
		// keeping the newest 3.
		if (history.size() > maxSize) {
			for (int i = history.size() - (maxSize + 1); i >= 0; i--) {
				history.remove(i);
			}
		}

		// The new action always becomes current, even when it was not executed.
		currentIndex = history.size() - 1;
	}

	/**
	 *
	 * @return true can go forward, false can't go forward
	 */
	public boolean canGoForward() {
		return history.size() > 1 && currentIndex < history.size() - 1;
	}

    /**
     *
     * @return true can go back, false can't go back
     */
	public boolean canGoBack() {
		return history.size() > 1 && currentIndex > 0;
	}

	/**
	 * Returns null when empty; otherwise currentIndex is always within range.
	 */
	public Action2 current() {
		if (history.size() > 0) 
			return history.get(currentIndex);
		return null;
	}

    /**
     * Only moves when there is more than one entry and the current position is not the last.
     */
	public boolean goForward() {
		if (history.size() > 1 && currentIndex < history.size() - 1) { 
			history.get(++currentIndex).execute();
			return true;
		}
		return false;
	}
	
	/**
	 * Executes the entry it lands on, not the one being left.
	 */
	public boolean goBack() {
		if (history.size() > 1 && currentIndex > 0) {
			history.get(--currentIndex).execute();
			return true;
		}
		return false;
	}
}
