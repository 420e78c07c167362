package com.google.devtools.build.skyframe;

import com.google.common.base.Preconditions;

/**
 * A key made of one argument. Two keys are equal when they are of the same class and their
 * arguments are equal. {@code arg} is the only instance field: the key codecs check that count.
 */
public abstract class AbstractSkyKey<T> {
	protected final T arg;

	protected AbstractSkyKey(T arg) {
		this.arg = Preconditions.checkNotNull(arg);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return obj != null && obj.getClass() == getClass() && arg.equals(((AbstractSkyKey<?>) obj).arg);
	}

	@Override
	public int hashCode() {
		return 31 * getClass().hashCode() + arg.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + arg + ")";
	}
}
