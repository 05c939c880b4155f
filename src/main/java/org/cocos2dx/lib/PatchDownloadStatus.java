/*
 * Builds an immutable picture of patch progress from engine environment values read through
 * Cocos2dxActivity.getenv(), and answers state questions about it. The ssra flag selects between
 * two rule sets. For ssra, status is compared by its part before the first dot and rate is
 * clamped. Other engines compare the full status string and may report extraction counts instead
 * of download counts. The controller and service call snapshot() fresh each time rather than
 * keeping an instance.
 */
package org.cocos2dx.lib;

public final class PatchDownloadStatus {
    public final String status;
    public final long completeBytes;
    public final long totalBytes;
    public final double rate;
    private final boolean ssra;
    private final boolean finalizing;

    private PatchDownloadStatus(String status, long completeBytes, long totalBytes,
            boolean ssra, boolean downloadFinalizing) {
        this.status = status != null ? status : "";
        this.completeBytes = completeBytes;
        // A total of 0 or less becomes 1, so the division below never divides by zero; for
        // example, total 0 with complete 0 yields a rate of 0.
        this.totalBytes = totalBytes > 0 ? totalBytes : 1;
        this.ssra = ssra;
        // Finalizing needs the full status to be exactly "downloading", so a dotted status such as
        // "downloading.x" never counts.
        this.finalizing = ssra && "downloading".equals(this.status) && downloadFinalizing;

        double rate = (double) completeBytes / (double) this.totalBytes;
        // status and ssra are assigned above because isComplete() reads them here. For ssra, 995
        // of 1000 and 1200 of 1000 both cap at 0.99 until the status is complete or finalizing,
        // either of which forces 1.0.
        if (ssra) {
            rate = isComplete() || this.finalizing
                    ? 1.0
                    : Math.max(0.0, Math.min(0.99, rate));
        }
        this.rate = rate;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            // Missing or malformed values count as 0, which the constructor turns into a total of
            // 1.
            return 0;
        }
    }

    public static PatchDownloadStatus snapshot() {
        String patchStatus = Cocos2dxActivity.getenv("patch.status", "");
        String engineKind = Cocos2dxActivity.getenv("patch.engine.kind", "");
        if (engineKind.isEmpty()) {
            engineKind = Cocos2dxActivity.getenv("patch.engine", "");
        }
        // The older patch.engine key is used only when patch.engine.kind is empty, and the match
        // ignores case.
        boolean ssra = "ssra".equalsIgnoreCase(engineKind);

        // Non-SSRA engines report extraction progress when an extraction total is set;
        // otherwise the download byte counts are used.
        long extractTotal = parseLong(Cocos2dxActivity.getenv("patch.extract_total", "0"));
        long complete, total;
        if (!ssra && extractTotal > 0) {
            complete = parseLong(Cocos2dxActivity.getenv("patch.extract_complete", "0"));
            total = extractTotal;
        } else {
            complete = parseLong(Cocos2dxActivity.getenv("patch.download_complete", "0"));
            total = parseLong(Cocos2dxActivity.getenv("patch.download_total", "1"));
        }
        return new PatchDownloadStatus(patchStatus, complete, total, ssra,
                Boolean.parseBoolean(Cocos2dxActivity.getenv("patch.download.finalizing", "false")));
    }

    private String statusHead() {
        int dot = status.indexOf('.');
        // For example, "error.x" gives "error", and a status without a dot is returned whole.
        return dot < 0 ? status : status.substring(0, dot);
    }

    public boolean isComplete() {
        if (ssra) {
            return "complete".equals(statusHead());
        }
        // A non-ssra status counts as complete by its status or by its counts alone, so 1000 of
        // 1000 is complete even while the status still says downloading.
        return "complete".equals(status) || rate >= 1.0;
    }

    public boolean isDownloading() {
        if (ssra) {
            String head = statusHead();
            // Any non-empty ssra status that is not terminal counts, including ask_download.
            return !head.isEmpty() && !"complete".equals(head) && !"cancel".equals(head)
                    && !"error".equals(head);
        }
        return "downloading".equals(status) || "ask_download".equals(status);
    }

    public boolean isError() {
        return ssra && "error".equals(statusHead());
    }

    public boolean isFinalizing() {
        return finalizing;
    }

    public boolean isSsra() {
        return ssra;
    }

    public boolean isWaitingForApproval() {
        // Matches the whole status, so a dotted ask_download variant is not treated as waiting.
        return ssra && "ask_download".equals(status);
    }

    // True while download work is in progress; "ask_download" and terminal
    // states do not need the background service.
    public boolean needsBackgroundService() {
        if (!ssra) {
            // Non-ssra needs an exact "downloading" status, while ssra compares only the head, so
            // dotted variants of the listed states count.
            return "downloading".equals(status);
        }
        String head = statusHead();
        return "downloading".equals(head)
                || "migrating".equals(head)
                || "verifying".equals(head)
                || "verifying_files".equals(head);
    }
}
