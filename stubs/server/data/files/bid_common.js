// Helpers shared by the bid-opening pages (bid_home, bid_section, bid_jj).
function query(name, def) {
    var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
    return m ? decodeURIComponent(m[1]) : def;
}

function log(text) {
    var li = document.createElement('li');
    li.textContent = text;
    document.getElementById('log').appendChild(li);
}

// The broker and its account come from the page's query (mq, mquser, mqpwd).
function mq(extra) {
    var p = {uri: query('mq', 'tcp://127.0.0.1:1883'), username: query('mquser', 'bid'), pwd: query('mqpwd', 'bid')};
    for (var k in extra) {
        p[k] = extra[k];
    }
    return p;
}
