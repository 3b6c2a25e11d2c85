package ru.cymeno.phototime

/** Обёртка над [block]: по [classId] выбирает, какой обработчик экрана вызвать. */
class ViewerLambda27(
  private val classId: Int,
  private val block: () -> Any?,
) : Function0<Any?> {
  /**
   * Any classId other than 0, 1 or 2 falls through to ViewerKt.invokeAction.
   */
  override fun invoke(): Any? = when (classId) {
    0 -> invokeCallback(block)
    1 -> invokeCallback(block)
    2 -> invokeAction(block)
    else -> invokeAction(block)
  }
}
