/*
 * Collects title and detail issue pairs in insertion order, and mergeResult lets one result absorb
 * another's, so several checks can be reported as one list.
 */
package com.velsavan.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Issues a module reports about its set-up; the SDK debug screen lists them.
 */
public class ZenModuleValidationResult {
    public static class Issue {
        public final String title;
        public final String detail;

        Issue(String title, String detail) {
            this.title = title;
            this.detail = detail;
        }
    }

    private final List<Issue> issues = new ArrayList<>();

    public void addIssue(String title, String detail) {
        issues.add(new Issue(title, detail));
    }

    public void mergeResult(ZenModuleValidationResult other) {
        // Appends the other result's Issue objects after this one's own; the other result is left
        // unchanged.
        issues.addAll(other.issues);
    }

    public List<Issue> getIssues() {
        return issues;
    }
}
