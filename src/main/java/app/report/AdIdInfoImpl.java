package app.report;

import app.task.BaseTask2;

/**
 * Declares nothing of its own; all behaviour comes from BaseTask2.
 */
public final class AdIdInfoImpl extends BaseTask2 {
}
