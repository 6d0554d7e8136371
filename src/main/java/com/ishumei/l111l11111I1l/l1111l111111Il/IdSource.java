/*
 * The abstract base every id source extends, exposing a single getId.
 */
package com.ishumei.l111l11111I1l.l1111l111111Il;

public abstract class IdSource {
	public abstract String getId();
}
