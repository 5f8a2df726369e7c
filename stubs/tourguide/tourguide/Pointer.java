// Replacement for TourGuide's Pointer (the TourGuide library is not served here). The app passes
// none (setPointer(null)), so no pointer is ever drawn.
package tourguide.tourguide;

/** The animated pointer on the target; not drawn by this replacement. */
public class Pointer {
}
