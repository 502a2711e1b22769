package org.ralmemex.exception;

/**
 * 异常包装工具
 * <p>
 * 将受检异常包装为运行时异常 {@link CattleException} <br/>
 */
public final class ExceptionWrapUtils {

    private ExceptionWrapUtils() {
    }

    /**
     * 包装异常
     *
     * @param e 原始异常
     * @return 以原始异常为原因的运行时异常
     */
    public static CattleException wrap(Exception e) {
        return new CattleException(e);
    }
}
