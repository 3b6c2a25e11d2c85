package ru.cymeno.phototime

/** Ключ элемента ленты миниатюр по его индексу. */
class ViewerThumbStripKey(
  private val key: Function2<Int, Photo, Any>,
  private val items: List<Photo>,
) : Function1<Int, Any> {
  /**
   * An index outside items throws IndexOutOfBoundsException before key is called.
   */
  override fun invoke(dataIndex: Int): Any = key.invoke(dataIndex, items[dataIndex])
}
