/*
 * Request for joining a room. It is also Parcelable, so it can travel in a Bundle or Intent.
 * Fields are written and read back in the same order: room id, password, nickname.
 */
package com.velrevex.sdk.webapi.req

import android.os.Parcel
import android.os.Parcelable

class LoginRoomReq(
    var roomId // 房间id
            : Int, var pwd // 房间密码
            : String, var nickName // 昵称
            : String
) : Parcelable {
    /**
     * A null string read from the parcel becomes empty, since the properties are non-null.
     */
    constructor(source: Parcel) : this(
        source.readInt(), source.readString() ?: "", source.readString() ?: ""
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(roomId)
        dest.writeString(pwd)
        dest.writeString(nickName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginRoomReq> = object : Parcelable.Creator<LoginRoomReq> {
            override fun createFromParcel(source: Parcel): LoginRoomReq = LoginRoomReq(source)
            override fun newArray(size: Int): Array<LoginRoomReq?> = arrayOfNulls(size)
        }
    }
}
