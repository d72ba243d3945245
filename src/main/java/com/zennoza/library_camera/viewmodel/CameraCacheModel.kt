package com.zennoza.library_camera.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.zennoza.library_camera.data.VideoRecordData

/**
 * @Package com.zennoza.library_camera.viewmodel
 * @Description: 相机服务数据缓存类
 */

class CameraCacheModel : ViewModel() {

    val mutableLiveData : MutableLiveData<VideoRecordData> = MutableLiveData()

    private var pendingData : VideoRecordData? = null

    /**
     * postValue delivers on the main thread later and passes this same instance, so observers
     * already see the path assigned below.
     */
    fun setVideCashPath(path : String){
        // Until a value or a posted record exists, start from a record whose video and image
        // paths are both empty strings.
        val data = mutableLiveData.value?:pendingData?:VideoRecordData("","")
        pendingData = data
        mutableLiveData.postValue(data)

        data.videoSavePath = path
    }

    fun setImagePath(path : String){
        val data = mutableLiveData.value?:pendingData?:VideoRecordData("","")
        pendingData = data
        mutableLiveData.postValue(data)

        data.imageSavePath = path
    }


}
