package com.fennotix.gamenews;

public interface Task {
	/**
	 * Executes this task.
	 */
	void execute();
}
