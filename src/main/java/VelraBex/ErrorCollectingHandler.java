/*
 * Walks response, item, change and wrapped nodes and hands each payload or value data it finds to
 * one PayloadHandler, always with the same HandlerContext. Exceptions thrown inside the guarded
 * handler calls are appended to the caller's errors list rather than propagated, so one failing
 * payload does not stop the walk. A response node is handled in a fixed order: its payload, then
 * its child recursively, then its linked node. A wrapped node is turned into a response node and
 * takes that same path.
 */
package VelraBex;

import java.util.List;

final class ErrorCollectingHandler implements ResponseVisitor {
	private final PayloadHandler handler;
	private final List<Exception> errors;
	private final HandlerContext context;

	public ErrorCollectingHandler(PayloadHandler handler, List<Exception> errors,
			HandlerContext context) {
		this.handler = handler;
		this.errors = errors;
		this.context = context;
	}

	@Override
	public void handleResponse(ResponseNode response) throws ScriptLoadException {
		if (response.hasPayload()) {
			try {
				handler.handle(response.getPayload(), context);
			} catch (Exception t) {
				errors.add(t);
			}
		}

		if (response.hasChild()) {
			try {
				// Anything the recursive walk of the child throws is collected, so the link step
				// below still runs.
				handleResponse(response.getChild());
			} catch (Exception t) {
				errors.add(t);
			}
		}

		NodeLink link;
		// Follows the link, handling the linked node as a response; that call follows the rest of the chain.
		if (response.hasLink()) {
			link = response.getLink();
			handleResponse(link.getTarget());
		}
	}

	/**
	 * An empty node carries nothing to pass to the handler.
	 */
	@Override
	public void handleEmpty(EmptyNode node) throws ScriptLoadException {
	}

	@Override
	public void handleItem(ItemNode item) throws ScriptLoadException {
		// Only TypedItemNode items reach the handler; the cast to ValueNode is inside the try, so
		// a failed cast is collected like a handler failure.
		if (item instanceof TypedItemNode) {
			try {
				handler.handle(((ValueNode) item.getValue()).getData(), context);
			} catch (Exception t) {
				errors.add(t);
			}
		}
	}

	@Override
	public void handleChange(Change change) throws ScriptLoadException {

		// Add and remove changes pass their node straight to the handler; a replace handles the
		// old side and then the new side, each only when it is a ValueNode. Any other change type
		// is ignored.
		if (change instanceof AddChange) {

			try {
				handler.handle(((AddChange) change).getAdded(), context);
			} catch (Exception e) {
				errors.add(e);
			}

		} else if (change instanceof RemoveChange) {
			try {
				handler.handle(((RemoveChange) change).getRemoved(), context);
			} catch (Exception e) {
				errors.add(e);
			}

		} else if (change instanceof ReplaceChange) {
			ReplaceChange c = (ReplaceChange) change;

			// Failures on either side of a replace are added to errors.
			if (c.getOld() instanceof ValueNode) {
				try {
					handler.handle(((ValueNode) c.getOld()).getData(), context);
				} catch (Exception e) {
					errors.add(e);
				}
			}

			if (c.getNew() instanceof ValueNode) {
				try {
					handler.handle(((ValueNode) c.getNew()).getData(), context);
				} catch (Exception e) {
					errors.add(e);
				}
			}
		}
	}

	@Override
	public void handleWrapped(WrappedNode wrapped) throws ScriptLoadException {
		// Reuses handleResponse on a ResponseNode built from the wrapped node's two parts.
		handleResponse(new ResponseNode(wrapped.getFirst(), wrapped.getSecond()));
	}
}
