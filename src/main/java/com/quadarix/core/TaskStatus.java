package com.quadarix.core;

enum TaskStatus {

    PENDING("pending"),
    READY("ready"),
    EXECUTING("executing"),
    CANCELLED("cancelled"),
    FINISHED("finished"),
    FAILED("failed");

    private final String label;

    TaskStatus(String label) {
        this.label = label;
    }

    /**
     * Determine if this task status has been marked with a finished state
     * @return A flag indicating true if the task has finished
     */
    boolean isFinished() {
        return this == FINISHED;
    }

    @Override
    public String toString() {
        return label;
    }

}
