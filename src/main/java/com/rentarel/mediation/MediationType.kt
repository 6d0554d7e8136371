/*
 * Selects which ad list a placement's mediation loads.
 */
package com.rentarel.mediation

/** Which ad list of a placement mediation loads; DEFAULT loads the primary list. */
enum class MediationType {
    DEFAULT,
    PRIMARY,
    SECONDARY,
    BIDDING
}
