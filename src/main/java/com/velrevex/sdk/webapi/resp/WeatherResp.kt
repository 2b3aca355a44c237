/*
 * Nests weather data inside a status reply, where Data holds city values and a forecast list made
 * of Forecast entries with nullable strings.
 */
package com.velrevex.sdk.webapi.resp

class WeatherResp(
        var data: Data?,
        var status: Int,
        var desc: String?) {

    /**
     * Is an inner class, so each Data needs an enclosing WeatherResp instance, and each Forecast
     * in turn needs a Data.
     */
    inner class Data(
            var yesterday: Yesterday?,
            var city: String?,
            var aqi: String?,
            var forecast: List<Forecast>?,
            var ganmao: String?,
            var wendu: String?) {

        /**
         * Declares no properties, so it carries no values.
         */
        inner class Yesterday

        inner class Forecast(
                var date: String?,
                var high: String?,
                var fengli: String?,
                var low: String?,
                var fengxiang: String?,
                var type: String?)
    }
}
