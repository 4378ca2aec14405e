package kd.wtc.wtp.common.constants;

/**
 * Constants shared by the rule-engine services. The services that implement it read none of its
 * members yet, so it holds none.
 */
public interface RuleEngingConstants {
}
