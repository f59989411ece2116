package com.velronia.commons.util.scheduler;

import com.velronia.commons.util.MainRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * ScheduledTaskManager runs each registered task, telling it whether the program is ending; a
 * task that fails does not stop the others.
 */
public class TestScheduledTaskManager extends TestCase {

	public void testRunsRegisteredTasks() {
		final List runs = new ArrayList();
		ScheduledTask task = new ScheduledTask() {
			public String getScheduledTaskName() {
				return "counter";
			}

			public void runScheduledTask(boolean programTerminating) {
				runs.add(Boolean.valueOf(programTerminating));
			}
		};
		ScheduledTask failing = new ScheduledTask() {
			public String getScheduledTaskName() {
				return "failing";
			}

			public void runScheduledTask(boolean programTerminating) {
				throw new IllegalStateException("fails");
			}
		};
		ScheduledTaskManager manager = ScheduledTaskManager.getInstance();
		manager.register(failing);
		manager.register(task);
		assertTrue(manager.getNamesOfScheduledTasks().contains("counter"));
		manager.runAllNow(false);
		manager.runAllNow(true);
		assertEquals(Boolean.FALSE, runs.get(0));
		assertEquals(Boolean.TRUE, runs.get(1));

		manager.remove(task);
		manager.runAllNow(false);
		assertEquals(2, runs.size());
	}

	/** A program that started the manager ends when its main returns. */
	public void testProgramEndsAfterMain() throws Exception {
		assertTrue(MainRunner.endsAfterMain(getClass(), new String[0]));
	}

	public static void main(String[] args) {
		ScheduledTaskManager.getInstance();
	}
}
