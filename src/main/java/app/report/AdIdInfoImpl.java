package app.report;

import app.task.BaseTask;

/**
 * Declares nothing of its own; all behaviour comes from BaseTask.
 */
public final class AdIdInfoImpl extends BaseTask {
}
