package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/**
 * Holds a page's section number and the greeting derived from it.
 */
class GreetingViewModel : ViewModel() {
    private val section = MutableLiveData<Int>()

    private val greeting: LiveData<String> = Transformations.map(section) { "Section $it" }

    fun setSection(index: Int) {
        section.value = index
    }

    fun getGreeting(): LiveData<String> = greeting
}
