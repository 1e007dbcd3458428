// Stand-in for the outside connectorapi library: hears the progress of a task made of subtasks (such as file uploads).
package connectorapi.utils;

import com.vaultagemedia.io.CompletionCallback_SubtaskTracking;

import connectorapi.client.ConnectorAPIActionResult;

public interface CompletionCallback {

	/** May throw to stop the task. */
	void receiveEvent(TaskCompletionData data) throws Exception;

	void onSubtaskCompletion(int subTaskID, ConnectorAPIActionResult result);

	/** Progress of a task: how many subtasks, how much in all, and how far the current subtask has got. */
	public static class TaskCompletionData {
		public final CompletionCallback callback;
		public final int subtasks;
		public final long count;
		private int currentSubtask;
		private long currentDone, currentTotal;

		public TaskCompletionData(CompletionCallback callback, int subtasks, long count) {
			this.callback = callback;
			this.subtasks = subtasks;
			this.count = count;
		}

		public int getCurrentSubtask() {
			return currentSubtask;
		}

		/** 0 to 100. */
		public double getPercentCurrentSubtask() {
			return currentTotal > 0 ? 100.0 * currentDone / currentTotal : 0;
		}

		public SubtaskTracking createSubtaskTracking(int subTaskID, long total) {
			currentSubtask = subTaskID;
			currentDone = 0;
			currentTotal = total;
			return new SubtaskTracking(this, subTaskID);
		}
	}

	/** Passes transfer progress of one subtask on to the task's callback. */
	public static class SubtaskTracking implements CompletionCallback_SubtaskTracking {
		public final TaskCompletionData task;
		public final int subTaskID;

		SubtaskTracking(TaskCompletionData task, int subTaskID) {
			this.task = task;
			this.subTaskID = subTaskID;
		}

		/** A callback that throws stops the transfer. */
		@Override
		public void progress(long done, long total) {
			task.currentDone = done;
			if (total >= 0) task.currentTotal = total;
			if (task.callback == null) return;
			try {
				task.callback.receiveEvent(task);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void complete(ConnectorAPIActionResult result) {
			if (task.callback != null) task.callback.onSubtaskCompletion(subTaskID, result);
		}
	}
}
