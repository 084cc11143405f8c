package lanvavel.mabimbo.android.models.Entities.faq

import android.util.SparseArray

class FAQCategories : SparseArray<Category>(), MutableIterable<Category> {

    override fun get(id: Int): Category {
        return super.get(id)
    }

    fun add(category: Category) {
        // Key is one more than the largest key (keys are kept sorted), so a removal never lets put
        // replace an existing entry.
        put(if (size() == 0) 0 else keyAt(size() - 1) + 1, category)
    }

    fun addAll(categories: FAQCategories) {
        categories.forEach { add(it) }
    }

    override fun iterator(): MutableIterator<Category> {
        return CategoriesIterator(this)
    }

    private inner class CategoriesIterator(private val categories: FAQCategories) : Iterator<Category>,
        MutableIterator<Category> {
        private var index = 0

        override fun hasNext(): Boolean {
            return index < categories.size()
        }

        override fun next(): Category {
            val cat = categories.valueAt(index)
            index++
            return cat
        }

        override fun remove() {
            // removes the element last returned by next()
            if (index > 0) {
                // Steps back so the following next() returns the element that shifted into this
                // slot.
                index--
                categories.removeAt(index)
            }
        }

    }
}
