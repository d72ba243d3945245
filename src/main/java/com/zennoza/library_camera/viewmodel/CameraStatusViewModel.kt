/*
 * Holds lens facing and hint visibility in one shared CameraStatusData. Each setter reuses the
 * current or pending object, posts it and then sets its own field on it.
 */
package com.zennoza.library_camera.viewmodel

import androidx.camera.core.CameraSelector
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zennoza.library_camera.data.CameraStatusData

/**
 * @Package com.zennoza.library_camera.viewmodel
 * @Description: 相机前后置切换回调
 */

class CameraStatusViewModel : ViewModel() {

    var muteabledata : MutableLiveData<CameraStatusData> = MutableLiveData()

    /**
     * Holds the posted object while value is still null before postValue delivers, so early calls
     * update one record.
     */
    private var pending : CameraStatusData? = null

    fun setCameraLenFacing(lenFacing : Int){
        // With no value yet and none pending, start from the back lens and showHint true.
        val data = muteabledata.value?: pending ?: CameraStatusData(CameraSelector.LENS_FACING_BACK,true)
        pending = data
        muteabledata.postValue(data)

        data.lensFacing = lenFacing
    }

    fun setHintTextStatu( show : Boolean){
        val data = muteabledata.value?: pending ?: CameraStatusData(CameraSelector.LENS_FACING_BACK,true)
        pending = data
        muteabledata.postValue(data)

        data.showHint = show

    }
}
