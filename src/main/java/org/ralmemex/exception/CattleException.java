package org.ralmemex.exception;

/**
 * 通用运行时异常
 * <p>
 * 参数错误时直接抛出，受检异常经 {@link ExceptionWrapUtils#wrap(Exception)} 包装后抛出 <br/>
 */
public class CattleException extends RuntimeException {

    /**
     * 使用错误信息创建异常
     *
     * @param message 错误信息
     */
    public CattleException(String message) {
        super(message);
    }

    /**
     * 使用原始异常创建异常
     *
     * @param cause 原始异常
     */
    public CattleException(Throwable cause) {
        super(cause);
    }
}
