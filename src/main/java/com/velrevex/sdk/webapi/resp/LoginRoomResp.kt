/*
 * Carries the result of logging into a room and lets it pass between Android components as a
 * Parcelable. writeToParcel writes six values in a fixed order, and the Parcel constructor reads
 * them back in that same order, so the two must always change together. The role is stored as a
 * nullable ordinal, while roomId is written as a primitive int.
 */
package com.velrevex.sdk.webapi.resp

import android.os.Parcel
import android.os.Parcelable

import com.velrevex.sdk.bean.Role

// 登陆房间
// {"code":0,"tips":"succ","anchorId":"123456789","role":"anchor","token":"<TOKEN>","userId":"123456789","roomId":"10181","msKey":""}
class LoginRoomResp(var mediaServer: String?, var userId: String?, var role: Role?, var anchorId: String?, var roomId: Int, var token: String?) : Parcelable {

    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            // role is stored as its ordinal, or null
            source.readValue(Int::class.javaPrimitiveType?.classLoader)?.let { Role.values()[it as Int] },
            source.readString(),
            source.readInt(),
            source.readString()
    )

    /**
     * Returns 0 because the contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.mediaServer)
        dest.writeString(this.userId)
        // Writing null records a null marker, so a missing role comes back as null, not as ordinal
        // 0; ordinals follow Role's declaration order.
        dest.writeValue(this.role?.ordinal)
        dest.writeString(this.anchorId)
        dest.writeInt(this.roomId)
        dest.writeString(this.token)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android Parcelable contract looks up by
         * that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LoginRoomResp> = object : Parcelable.Creator<LoginRoomResp> {
            override fun createFromParcel(source: Parcel): LoginRoomResp {
                return LoginRoomResp(source)
            }

            override fun newArray(size: Int): Array<LoginRoomResp?> {
                return arrayOfNulls(size)
            }
        }
    }
}
