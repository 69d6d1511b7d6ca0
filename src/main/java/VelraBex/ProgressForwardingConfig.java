/*
 * Configures a transfer component that creates its own settings, request and response objects and
 * keeps data, header and trailer buffers. Each buffer getter recreates its Vector if the field has
 * been nulled, so callers always receive a non-null buffer. Progress and event callbacks go to the
 * key given at construction, but only when that key implements ProgressListener. Otherwise they
 * are dropped. A fixed set of property names is refused before the base-class validation runs.
 */
package VelraBex;

import java.util.Vector;

public class ProgressForwardingConfig extends ConfigurableComponent<TransferSettings, TransferRequest, TransferResponse> {
   private Vector dataBuffer = new Vector();
   private Vector headerBuffer = new Vector();
   private Vector trailerBuffer = new Vector();
   private ProgressListener progressListener = null;

   public ProgressForwardingConfig(Object key, Object keyPattern) {
      super(key, keyPattern, 7);
      if(key instanceof ProgressListener) {
         // When the key is not a ProgressListener the field stays null, and both callback methods
         // then do nothing.
         this.progressListener = (ProgressListener)key;
      }

   }

   @Override
   protected TransferSettings createSettings() {
      return new TransferSettings();
   }

   @Override
   protected TransferRequest createRequest() {
      return new TransferRequest();
   }

   @Override
   protected TransferResponse createResponse() {
      return new TransferResponse();
   }

   @Override
   protected Vector getDataBuffer() {
      // Lazy recreation means a buffer nulled elsewhere comes back empty, not with its earlier
      // contents.
      if(this.dataBuffer == null) {
         this.dataBuffer = new Vector();
      }

      return this.dataBuffer;
   }

   @Override
   protected Vector getHeaderBuffer() {
      if(this.headerBuffer == null) {
         this.headerBuffer = new Vector();
      }

      return this.headerBuffer;
   }

   @Override
   protected Vector getTrailerBuffer() {
      if(this.trailerBuffer == null) {
         this.trailerBuffer = new Vector();
      }

      return this.trailerBuffer;
   }

   // These properties are rejected as unknown by this component.
   @Override
   protected String validateConfigProperty(ConfigProperty pair) throws ComponentException {
      // Each refused name raises error code 202 with the property name in the message. Every other
      // name is passed to the base class, and its result is returned unchanged.
      if(pair.isNamed("EnableTransferAcceleration") || pair.isNamed("UseTransferAcceleration") || pair.isNamed("ProductToken") || pair.isNamed("UserToken") || pair.isNamed("UseServerSideEncryption")) {
         throw new ComponentException(202, "Unknown config property name \"" + pair.getName() + "\".");
      } else {
         return super.validateConfigProperty(pair);
      }
   }

   @Override
   public void onProgress(int progress, int progressMax, boolean[] maxKnown) {
      if(this.progressListener != null) {
         this.progressListener.onProgress(progress, progressMax, maxKnown);
      }

   }

   @Override
   public void onEvent(int eventType, String message, String eventCode, long progress, String progressMax, String eventReason, String maxKnown) {
      if(this.progressListener != null) {
         // All seven arguments are passed on unchanged and in the same order.
         this.progressListener.onEvent(eventType, message, eventCode, progress, progressMax, eventReason, maxKnown);
      }

   }
}
