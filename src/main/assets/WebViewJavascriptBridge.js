// Page side of the SDK's JavaScript bridge; the SDK runs it in every page it shows, once loaded.
// window.WebViewJavascriptBridge is the SDK's Java object (send, response, and the SDK's calls).
// This adds window.KrBridge:
//   KrBridge.callHandler(name, data, callback)  asks the SDK; callback(answer) gets its answer.
//   KrBridge.registerHandler(name, handler)     handler(data, respond) answers the SDK's calls.
// The document receives the event "KrBridgeReady" when KrBridge is there.
(function () {
    if (window.KrBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var seq = 0;

    function toText(value) {
        if (value === undefined || value === null) {
            return '';
        }
        return typeof value === 'string' ? value : JSON.stringify(value);
    }

    window.KrBridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var callbackId = '';
            if (callback) {
                callbackId = 'js_cb_' + (++seq) + '_' + new Date().getTime();
                callbacks[callbackId] = callback;
            }
            window.WebViewJavascriptBridge.send(JSON.stringify({handlerName: name, data: data}), callbackId);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (!handler) {
                return;
            }
            handler(message.data, function (answer) {
                if (message.callbackId) {
                    window.WebViewJavascriptBridge.response(toText(answer), message.callbackId);
                }
            });
        }
    };
    document.dispatchEvent(new Event('KrBridgeReady'));
})();
