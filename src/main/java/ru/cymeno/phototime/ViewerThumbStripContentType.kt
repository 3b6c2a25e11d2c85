package ru.cymeno.phototime

/** Тип содержимого элемента ленты не задаётся; обращение к элементу проверяет индекс. */
class ViewerThumbStripContentType(
  private val items: List<Photo>,
) : Function1<Int, Any?> {
  override fun invoke(dataIndex: Int): Any? {
    // This is read only for its bounds check, so a bad index throws before null is returned.
    items[dataIndex]
    return null
  }
}
