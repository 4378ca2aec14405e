package kd.wtc.wtp.constants.quota;

/**
 * 定额转换常量；QTInConversionHelper 实现它，目前不引用其中任何常量
 */
public interface QTInConversionConstants {
}
