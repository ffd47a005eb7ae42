/*
 * Fetches a PDF through the repository and exposes the progress as LiveData. onFetchPDFFile posts
 * Loading, then a coroutine on the main dispatcher posts Success or Error. onCleared cancels the
 * shared job, which stops any fetch still running.
 */
package br.com.mibevel.pdfview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.mibevel.pdfview.model.PDFFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PDFViewModel(private val repository: PDFViewRepository) : ViewModel() {

    private val job = Job()

    private val _uiState = MutableLiveData<UiState>()
    val uiState: LiveData<UiState>
        get() = _uiState

    fun onFetchPDFFile(fileName: String) {
        this._uiState.postValue(UiState.Loading)
        // Every call makes a new scope but shares the same job, so a single cancel in onCleared
        // stops all of them.
        CoroutineScope(Dispatchers.Main + job).launch {
            try {
                val pdfFile = repository.fetchPDFFile(fileName)

                this@PDFViewModel._uiState.postValue(UiState.Success(pdfFile))
            } catch (e: Exception) {
                this@PDFViewModel._uiState.postValue(UiState.Error)
            }
        }
    }

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    sealed class UiState {
        object Loading : UiState()
        data class Success(val pdfFile: PDFFile) : UiState()
        object Error : UiState()
    }
}
