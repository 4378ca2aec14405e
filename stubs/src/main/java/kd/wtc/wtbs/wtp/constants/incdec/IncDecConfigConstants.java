// Stand-in for the sibling module's IncDecConfigConstants, written from this project's calls: the services
// that implement it read none of its members.
package kd.wtc.wtbs.wtp.constants.incdec;

public interface IncDecConfigConstants {
}
