/*
 * Deletes an issue store's files under a storage directory: first the "issue.zip" download, then
 * the folder of each issue named in the ".issues" JSON file, then that JSON file itself. The JSON
 * must be read before it is deleted, because only it names the issue folders. Only the
 * "currentIssue" and "downloadedIssue" entries are purged.
 */
package com.renvorio.eversify.reader;

import java.io.File;

import org.json.JSONObject;

public final class IssueManager {
    /**
     * Purge all persistence files and data directories.
     * 
     * @param storageDir
     *            The IssueManager storage directory
     */
    public static void purge(final File storageDir) {
        // Purge zip file
        File zipFile = new File(storageDir, "issue.zip");
        // The result is ignored, so a missing zip file is not an error.
        zipFile.delete();

        // Purge issues
        Issues.purge(storageDir);
    }

    private static class Issues {
        private static void purge(final File storageDir) {
            // Purge Issues file
            File persistenceFile = new File(storageDir, ".issues");
            if (persistenceFile.isFile()) {
                JSONObject issuesDescriptor = Utils
                        .loadJSON(persistenceFile);

                // When nothing could be loaded, no issue folders are removed, but the JSON file is
                // still deleted below.
                if (issuesDescriptor != null) {
                    purgeIssue(
                            issuesDescriptor.optJSONObject("currentIssue"),
                            storageDir);
                    purgeIssue(
                            issuesDescriptor
                                    .optJSONObject("downloadedIssue"),
                            storageDir);
                }

                persistenceFile.delete();
            }
        }

        private static void purgeIssue(final JSONObject issueDescriptor,
                final File storageDir) {
            // optJSONObject gives null for an absent or non-object entry, which is skipped here.
            if (issueDescriptor != null) {
                Issue issue = new Issue(issueDescriptor, storageDir);
                issue.purge();
            }
        }
    }

    private static class Issue {
        private File issueDir;

        public Issue(final JSONObject issueDescriptor,
                final File issueStorageDir) {
            // A missing issueNumber falls back to -1, giving the folder "-1"; issueNumber 12 gives
            // storageDir/12.
            long issueNumber = issueDescriptor.optLong("issueNumber", -1L);
            issueDir = new File(issueStorageDir, Long.toString(issueNumber));
        }

        public void purge() {
            // Delete issue directory
            Utils.removeItemAtPath(issueDir);
        }
    }
}
