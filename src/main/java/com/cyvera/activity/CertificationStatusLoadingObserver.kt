/*
 * Observer that fills CertificationStatusActivity's screen from a VmState. Loading shows the
 * loading dialog, and both Success and Error dismiss it. A Success payload is read as a Gson
 * LinkedTreeMap: three review-state fields pick the status label and its background, seven image
 * URLs are loaded into their views, and the type, size, volume and weight texts are built from the
 * other keys. Any exception while reading the map is printed and swallowed, so the screen can be
 * left partly filled. activity is used only for the dialog, and certificationActivity supplies the
 * views and getNum.
 */
package com.cyvera.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.google.gson.internal.LinkedTreeMap
import com.wsg.base.activity.BaseActivity
import com.wsg.base.ext.gone
import com.wsg.base.ext.loadImg
import com.wsg.base.ext.showToast
import com.wsg.base.ext.visible
import com.wsg.base.state.VmState
import com.cyvera.R

/**
 * T is unconstrained. The when matches data against VmState subclasses at runtime, and a value of
 * any other type matches no branch, so nothing happens.
 */
class CertificationStatusLoadingObserver<T>(private val activity: BaseActivity, private val certificationActivity: CertificationStatusActivity): Observer<T> {
    override fun onChanged(data: T) {
        when (data) {
            is VmState.Loading -> {
                activity.showLoadingDialog()
            }
            is VmState.Success<*> -> {
                // Gson decodes untyped JSON objects as LinkedTreeMap. A payload of any other shape
                // becomes null, which leaves the screen untouched, but the dialog is still
                // dismissed below.
                val certification = data.data as? LinkedTreeMap<String, Any>
                if(certification!=null)
                {
                    try {
                        // Each state goes through toString and toFloat because Gson yields JSON
                        // numbers as Double. For example, 2.0 becomes "2.0", then 2.0f, then 2. A
                        // missing key becomes "null", which fails to parse and jumps to the catch.
                        val cardFrontSate = certification["cardFrontSate"].toString().toFloat().toInt()
                        val photoStae = certification["photo_faceStae"].toString().toFloat().toInt()
                        val pphotoSate = certification["pphoto_faceSate"].toString().toFloat().toInt()
                        // The order of checks decides the label. All three must equal 2 for the
                        // first branch. After that, any 1 wins over any 0, so states (2, 1, 0)
                        // land in the second branch. Only when none is 0 or 1 and not all are 2,
                        // as in (2, 3, 2), does the last branch run. Only the first branch uses
                        // text_commit_shape; every other branch uses the dim shape.
                        if (cardFrontSate==2&&photoStae==2&&pphotoSate==2){
                            certificationActivity.findViewById<TextView>(R.id.tv_status).text="已通过"
                            certificationActivity.findViewById<TextView>(R.id.tv_status).setBackgroundResource(
                                R.drawable.text_commit_shape
                            )
                        }else if (cardFrontSate==1||photoStae==1||pphotoSate==1){
                            certificationActivity.findViewById<TextView>(R.id.tv_status).text="审核中"
                            certificationActivity.findViewById<TextView>(R.id.tv_status).setBackgroundResource(
                                R.drawable.text_commit_dim_shape
                            )
                        }else if (cardFrontSate==0||photoStae==0||pphotoSate==0){
                            certificationActivity.findViewById<TextView>(R.id.tv_status).text="未认证"
                            certificationActivity.findViewById<TextView>(R.id.tv_status).setBackgroundResource(
                                R.drawable.text_commit_dim_shape
                            )
                        }else{
                            certificationActivity.findViewById<TextView>(R.id.tv_status).text="认证失败"
                            certificationActivity.findViewById<TextView>(R.id.tv_status).setBackgroundResource(
                                R.drawable.text_commit_dim_shape
                            )
                        }
                        //车主证明第一张
                        certificationActivity.findViewById<ImageView>(R.id.user_zm_img).loadImg(
                                certification["cardFront"].toString()
                        )
                        //车主证明第二张
                        certificationActivity.findViewById<ImageView>(R.id.user_fm_img).loadImg(
                                certification["cardBehind"].toString()
                        )
                        //驾驶证第一张
                        certificationActivity.findViewById<ImageView>(R.id.driver_zm_img).loadImg(
                                certification["photo_face"].toString()
                        )
                        //驾驶证第二张
                        certificationActivity.findViewById<ImageView>(R.id.driver_fm_img).loadImg(
                                certification["photo_face_reverse"].toString()
                        )
                        //行驶证第一张
                        certificationActivity.findViewById<ImageView>(R.id.driving_zm_img).loadImg(
                                certification["pphoto_face"].toString()
                        )
                        //行驶证第二张
                        certificationActivity.findViewById<ImageView>(R.id.driving_fm_img).loadImg(
                                certification["pphoto_face_reverse"].toString()
                        )
                        //车辆照片
                        certificationActivity.findViewById<ImageView>(R.id.car_info_img).loadImg(
                                certification["url"].toString()
                        )
                        // A second type name counts as present only if the value is not null and
                        // its text is neither empty nor the literal "null".
                        if (certification["childIdNameTwo"]!=null&&
                            certification["childIdNameTwo"].toString()!=""&&
                            certification["childIdNameTwo"].toString()!="null"){
                            // With both names, the type reads as first name, a full-width colon,
                            // then the second name, so A and B give A：B.
                            certificationActivity.findViewById<TextView>(R.id.tv_type).text="${certification["childIdName"]}：${certification["childIdNameTwo"]}"
                            certificationActivity.findViewById<TextView>(R.id.tv_size).visible()
                            // When length is present, length goes in tv_size and volume in
                            // tv_volume. Otherwise tv_volume is hidden and tv_size shows the
                            // volume alone. The same split is repeated in the branch below.
                            if (certification["length"]!=null&&
                                certification["length"].toString()!=""&&
                                certification["length"].toString()!="null"){
                                certificationActivity.findViewById<TextView>(R.id.tv_size).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_size).text="长度：${certification["length"]}米"
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).text="核载体积：${certification["volume"]}m³"
                            }else{
                                certificationActivity.findViewById<TextView>(R.id.tv_size).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).gone()
                                certificationActivity.findViewById<TextView>(R.id.tv_size).text="核载体积：${certification["volume"]}m³"
                            }
                        }else{
                            // Without a second name, only the first type name is shown.
                            certificationActivity.findViewById<TextView>(R.id.tv_type).text=certification["childIdName"].toString()
                            // tv_size is hidden here, but both inner branches below make it
                            // visible again, so it ends up shown either way.
                            certificationActivity.findViewById<TextView>(R.id.tv_size).gone()
                            if (certification["length"]!=null&&
                                certification["length"].toString()!=""&&
                                certification["length"].toString()!="null"){
                                certificationActivity.findViewById<TextView>(R.id.tv_size).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_size).text="长度：${certification["length"]}米"
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).text="核载体积：${certification["volume"]}m³"
                            }else{
                                certificationActivity.findViewById<TextView>(R.id.tv_size).visible()
                                certificationActivity.findViewById<TextView>(R.id.tv_volume).gone()
                                certificationActivity.findViewById<TextView>(R.id.tv_size).text="核载体积：${certification["volume"]}m³"
                            }
                        }
                        // The raw weight text goes through the activity's getNum before the tonne
                        // suffix is added. A missing key reaches getNum as "null".
                        certificationActivity.findViewById<TextView>(R.id.tv_weight).text="核载：${certificationActivity.getNum(certification["weight"].toString())}吨"
                    }catch (e:Exception){
                        // A failure stops filling at the step where it happens. Views set before
                        // that keep their new values, and the rest keep their old ones.
                        e.printStackTrace()
                    }
                }
                // This sits outside the try, so the dialog is dismissed even when parsing fails or
                // the payload is not a map.
                activity.dismissLoadingDialog()
            }
            is VmState.Error -> {
                // On error, only the message is shown; the screen keeps whatever it displayed
                // before.
                showToast(data.error.errorMsg)
                activity.dismissLoadingDialog()
            }
        }
    }

}
