// Stand-in for SpacingItemDecoration's Spacing (com.github.grzegorzojdana:SpacingItemDecoration, JitPack, not
// reachable here): the gaps between neighbouring items, in pixels.
package com.grzegorzojdana.spacingitemdecoration

class Spacing(val horizontal: Int = 0, val vertical: Int = 0)
