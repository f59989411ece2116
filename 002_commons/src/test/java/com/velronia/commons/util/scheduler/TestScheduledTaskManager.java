package com.velronia.commons.util.scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process program = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				getClass().getName()).inheritIO().start();
		boolean ended = program.waitFor(30, TimeUnit.SECONDS);
		program.destroy();
		assertTrue(ended);
	}

	public static void main(String[] args) {
		ScheduledTaskManager.getInstance();
	}
}
