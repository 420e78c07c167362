package com.google.devtools.build.lib.actions;

/**
 * An action with its owner and its outputs.
 */
public abstract class AbstractAction extends ActionKeyComputer {
	private final ActionOwner owner;

	/** One output artifact, or a collection of them. */
	private final Object rawOutputs;

	protected AbstractAction(ActionOwner owner, Object rawOutputs) {
		this.owner = owner;
		this.rawOutputs = rawOutputs;
	}

	public final ActionOwner getOwner() {
		return owner;
	}
}
