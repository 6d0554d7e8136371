package com.ishumei.l111l11111I1l.l1111l111111Il;

public abstract class l111l1111lI1l {
	public abstract String l1111l111111Il();
}
