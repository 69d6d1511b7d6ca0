/*
 * Callback for progress counts and for events carrying codes, reasons and progress text.
 */
package VelraBex;

public interface ProgressListener {
   void onProgress(int progress, int progressMax, boolean[] maxKnown);

   void onEvent(int eventType, String message, String eventCode, long progress, String progressMax, String eventReason, String maxKnown);
}
