// The page side of the container's JS bridge: a call goes out through the prompt channel as
// EpointJSBridge://<api>:<port>/<method>?<json>; the answer comes back as onComplete(port, {code, msg, result}).
var EpointJSBridge = {
    port: 0,
    callbacks: {},
    call: function (api, method, params, cb) {
        var port = String(++this.port);
        this.callbacks[port] = cb;
        var msg = 'EpointJSBridge://' + api + ':' + port + '/' + method + '?' + JSON.stringify(params || {});
        prompt(msg.length > 1000 ? this.inParts(msg) : msg, '');
    },
    // A long message goes in parts (storage.setLongString), then as veryLongString with their keys.
    inParts: function (msg) {
        var keys = [];
        for (var i = 0; i < msg.length; i += 1000) {
            var key = 'part' + this.port + '_' + i;
            prompt('EpointJSBridge://storage:0/setLongString?' + JSON.stringify({key: key, value: msg.substr(i, 1000)}), '');
            keys.push(key);
        }
        return 'EpointJSBridge://veryLongString?' + JSON.stringify({storageKey: keys});
    },
    onComplete: function (port, res) {
        var cb = this.callbacks[port];
        if (cb) {
            cb(res);
        }
    }
};
